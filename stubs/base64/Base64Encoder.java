// Stand-in for base64.Base64Encoder, a small encoder library that no registry serves: standard
// Base64 (no line breaks) on java.util.Base64.
package base64;

import java.util.Base64;

public class Base64Encoder {

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
