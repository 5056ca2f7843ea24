package co.lanvabex.sequences.main

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.DataShare

internal object MainActivityOnNewIntentClosure2x3 : Function1<Optional<DataShare>, Unit> {
    override fun invoke(dataShare: Optional<DataShare>) {
        // The fetched share is not used.
    }
}
