/*
 * Holds a download state code and a progress value.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class DownloadStatus {
    int state;
    int progress;
    public DownloadStatus(int state, int progress) {
        super();

        this.state = state;
        this.progress = progress;
    }
}
