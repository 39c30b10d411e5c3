/*
 * Receives download result codes and percentage progress from AppUpdate.
 */
package demo.ralrirex.com.update;

public interface CallBack {
    void download(int result, int process);
}
