// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the upload/download progress type named by
// RtmClientListener. Files are not carried, so none is ever reported.
package io.agora.rtm;

public class RtmMediaOperationProgress {
    public long currentSize;
    public long totalSize;
}
