package co.lanvabex.sequences.login.validate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Waits for the running animation to finish, then clears the entered code
internal class ValidatePhoneNumberActivityInitializeBindingsClosure4x1(
    private val closure: ValidatePhoneNumberActivityInitializeBindingsClosure4,
    private val animJob: Job
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        animJob.join()
        closure.activity.viewModel.clearEnteredCode()
    }
}
