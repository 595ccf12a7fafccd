/*
 * Builds request data for the MediaFire REST API: URL templates for getting and renewing a session
 * token and listing folder contents, plus the arithmetic for each request's signature.
 * calculateNewSecreKey advances a rolling secret key, and calculateNewSignature hashes the reduced
 * key, a time value and the request path.
 */
package com.dorvanix.unicornradio.dataclass;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class MediaFireHelper
{
    /**
     * Key names whose values equal their own names.
     */
    public static final String SECRET_KEY = "SECRET_KEY";
    public static final String TIME = "TIME";
    public static final String SESSION_TOKEN = "SESSION_TOKEN";
    public static final String SESION_URL = "https://www.mediafire.com/api/1.3/user/get_session_token.php?email=%s&password=%s&application_id=%s&signature=%s&token_version=2&response_format=json";
    public static final String FOLDER_URL = "http://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s";
    /**
     * Same listing call as FOLDER_URL, but restricted to audio files.
     */
    public static final String FILE_URL = "http://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=name&response_format=json&signature=%s";
    public static final String RENEW_SESSION_URL = "http://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s";
    public static final String FOLDER_KEY = "folderkey";
    public static final String FOLDER_NAME = "foldername";

    /**
     * Multiplies by 16807 and takes the remainder by 2147483647, so a key of 1 becomes 16807; the
     * product fits in a long for any key below that modulus.
     */
    public static long calculateNewSecreKey(long oldSekretKey) {
        return 16807 * oldSekretKey % 2147483647;
    }

    public static String calculateNewSignature(String oldSekretKey, String time, String urlString) {
        String signature;
        long secretKey = Long.parseLong(oldSekretKey);
        // Only the key modulo 256 enters the hash; for example 1000 becomes 232.
        secretKey %= 256;
        // strip the leading "https://www.mediafire.com" and the trailing "&signature="
        urlString = urlString.substring(25, urlString.length() - 11);

        // concatenating signature base string
        signature = secretKey + time + urlString;
        // The MD5 digest is written out as 32 lowercase hex characters.
        signature = new String(Hex.encodeHex(DigestUtils.md5(signature)));

        return signature;
    }

}
