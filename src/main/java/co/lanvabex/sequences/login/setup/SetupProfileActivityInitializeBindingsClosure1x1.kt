/*
 * A String callback that reaches through the held closure to start profile setup.
 */
package co.lanvabex.sequences.login.setup

internal class SetupProfileActivityInitializeBindingsClosure1x1(
    private val closure: SetupProfileActivityInitializeBindingsClosure
) : (String) -> Unit {

    /**
     * progressMessage is ignored; every call runs setupProfile once.
     */
    override fun invoke(progressMessage: String) {
        closure.owner.viewModel.setupProfile()
    }
}
