// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the options of a send. Messages reach the users
// online at the time; there is no offline or history store, so it holds no option.
package io.agora.rtm;

/**
 * Lacks Agora's offline and history flags.
 */
public class SendMessageOptions {
}
