/*
 * Part of the stand-in for the download SDK pieces in app.call.util: the speed-meter types that
 * SpeedMeterImpl implements. They are FileDownloader's own (com.liulishuo.filedownloader, a served
 * library) under the names this code uses, so SpeedMeterImpl also serves as one of its monitors.
 */
package app.call.util;

import com.liulishuo.filedownloader.IDownloadSpeed;

public interface SpeedMeter {
    interface TimingListener extends IDownloadSpeed.Monitor {
    }

    interface SpeedSampler extends IDownloadSpeed.Lookup {
    }
}
