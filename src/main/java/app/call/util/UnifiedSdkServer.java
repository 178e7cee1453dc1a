/*
 * Describes the upload server, with a fixed host, URL and message format, an IP taken from
 * NetworkConstants, and folder and file-limit settings passed through the constructor to
 * ServerEndpoint.
 */
package app.call.util;

final class UnifiedSdkServer extends ServerEndpoint {
    UnifiedSdkServer(String rootFolder, int fileLimitType) {
        super(rootFolder, fileLimitType);
    }

    @Override
    public String getIP() {
        // The static field is read on every call, so a new NetworkConstants.serverIp takes effect
        // without rebuilding this endpoint.
        return NetworkConstants.serverIp;
    }

    @Override
    public String getRootFolder() {
        return super.getRootFolder();
    }

    @Override
    public String getDataFolder() {
        return super.getDataFolder();
    }

    @Override
    public int getFileLimitType() {
        return super.getFileLimitType();
    }

    @Override
    public String getCert() {
        return "";
    }

    @Override
    public String getHost() {
        return "events.example";
    }

    @Override
    public String getMessageFormat() {
        return "UNIFIED_SDK_JSON";
    }

    @Override
    public String getUrl() {
        return "https://events.example";
    }
}
