/*
 * Stand-in backend: signature uploads (upload_sign). Each file is kept under its own name in /uploads/signature/, the
 * name the screens later send as digitalSignature.
 */
package com.selnoren.backend;

import java.util.Map;

public class SignatureApi {

    private final Backend backend;

    SignatureApi(Backend backend) {
        this.backend = backend;
        backend.route("upload_sign", this::uploadSign);
    }

    private Object uploadSign(Backend.Request request) throws Exception {
        if (!request.files.containsKey("file")) {
            return Map.of("status", "error");
        }
        backend.save("signature", request.files.get("file").get(0));
        return Map.of("status", "success");
    }
}
