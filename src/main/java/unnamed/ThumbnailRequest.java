/*
 * Builds the download URL for an image: either the raw image URL or a thumbnail-service query that
 * names a size and the source URL.
 */
package unnamed;

public class ThumbnailRequest extends ApiRequest {
    private static final String TAG = ThumbnailRequest.class.getName();

    /**
     * ImageDownloadTask.load clears this through setBaseUrl when the raw URL should be fetched.
     */
    private String baseUrl = "http://image3.example/image.php?";

    public int type;

    public String url;

    public int width;

    public int height;

    public ThumbnailRequest(String url, int type) {
        super(null);
        this.type = type;
        this.url = url;
    }

    /**
     * Sets type 5, the only type whose size parameter is built from width and height.
     */
    public ThumbnailRequest(String url, int width, int height) {
        super(null);
        this.type = 5;
        this.width = width;
        this.height = height;
        this.url = url;
    }

    @Override
    public String buildUrl() {
        // With no base URL, or with type 0, the image URL is returned unchanged. Otherwise the
        // result is the base, then a type parameter, then "url=" with the image URL appended as
        // given. Example: type 5 with width 200 and height 100 gives the base plus
        // "type=thumbnail_200x100&url=" and the URL. An unknown type adds no type parameter.
        if (baseUrl == null || baseUrl.length() < 1) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);

        switch (type) {
            case 0: // original size
                return url;
            case 1: // 640 * 390
                sb.append("type=thumbnail_640x390&");
                break;
            case 2: // 290 * 150
                sb.append("type=thumbnail_290x150&");
                break;
            case 3: // 180 * 156
                sb.append("type=thumbnail_180x156&");
                break;
            case 4: // 136 * 136
                sb.append("type=thumbnail_136x136&");
                break;
            case 5:
                sb.append("type=thumbnail_" + width + "x" + height + "&");
                break;
            case 6:
                sb.append("type=thumbnail_580x000&");
                break;
            default:
                break;
        }

        sb.append("url=").append(url);

        return sb.toString();
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

}
