// Stand-in for the library's context-provider factory (the receiver of ReceiverFunction kind 0).
package callbacks

interface ProviderFactory
