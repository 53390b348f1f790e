package sdk.kit.common.net.model;

/**
 * Protocol and host that file URLs are built on.
 */
public class UrlInfo {
    public String protocol;
    public String host;
}
