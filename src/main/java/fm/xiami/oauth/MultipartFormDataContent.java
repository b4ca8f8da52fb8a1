/*
 * Builds a multipart/form-data request body on top of the Google HTTP client's MultipartContent.
 * Each form field is filled through the fluent Part setters and then passed to addPart. addPart
 * turns it into a MultipartContent part whose only header set here is a Content-Disposition naming
 * the field and, for files, the file name. addPart returns the body, so calls can be chained.
 */
package fm.xiami.oauth;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.MultipartContent;

/**
 * A multipart/form-data body (RFC 7578): each part carries
 * {@code Content-Disposition: form-data; name="..."; filename="..."}.
 */
public class MultipartFormDataContent extends MultipartContent {

    public MultipartFormDataContent() {
        // Reuses the boundary the superclass already holds, so the part separators and the
        // Content-Type header carry the same value.
        setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary",
                getBoundary()));
    }

    public MultipartFormDataContent addPart(Part part) {
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(part.name)
                .append('"');
        // A null filename marks a plain field, and only the name is written.
        if (part.filename != null) {
            disposition.append("; filename=\"").append(part.filename).append('"');
        }
        // Accept-Encoding is cleared so that no default header leaks into each part and only the
        // disposition is set here.
        HttpHeaders headers = new HttpHeaders().setAcceptEncoding(null);
        headers.set("Content-Disposition", disposition.toString());
        addPart(new MultipartContent.Part(headers, part.content));
        return this;
    }

    /** One form field: its name, the file name if it is a file, and its content. */
    public static class Part {
        String name;
        String filename;
        HttpContent content;

        public Part setName(String name) {
            this.name = name;
            return this;
        }

        public Part setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public Part setContent(HttpContent content) {
            this.content = content;
            return this;
        }
    }
}
