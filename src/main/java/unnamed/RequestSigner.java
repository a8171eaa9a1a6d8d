package unnamed;

public class RequestSigner {

    /**
     * Hashes characters 1 to 8 of the data, a fixed number, the app key and a salt
     * joined together, and returns the hex digest as bytes.
     * @param dataString the data used to sign the request
     * @param appkey the appkey
     */
    public static byte[] sign(String dataString, String appkey) {
        StringBuffer sb = new StringBuffer();
        if (dataString != null) {
            sb.append(dataString);
        }
        sb.append(553910273).append(appkey).append("SIGNING_SALT");
        // The appended number alone has 9 digits, so substring(1, 9) never runs past the end, even
        // with null data.
        String md5 = Md5Util.toMd5Hex(sb.toString().substring(1, 9).getBytes());
        return md5.getBytes();
    }
}
