// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate.entity;

/** The look of the prompt; the app's own prompter draws its dialog itself. */
public class PromptEntity {
}
