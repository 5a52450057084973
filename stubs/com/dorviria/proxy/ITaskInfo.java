// Stand-in for the video proxy/preload SDK (com.dorviria.proxy.ITaskInfo, native, not served by
// Maven Central): what the proxy tells about a finished preload task.
package com.dorviria.proxy;

public interface ITaskInfo {
    int getPriority();
}
