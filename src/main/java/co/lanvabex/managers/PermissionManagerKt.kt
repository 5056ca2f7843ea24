package co.lanvabex.managers
