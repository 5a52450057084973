/*
 * Base checked exception for the HTTP layer, carrying only a message.
 */
package app.http.error;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
