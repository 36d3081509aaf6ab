/*
 * Carries an HTTP status and, where possible, an ErrorsModel parsed from the Access response body.
 * Both constructors parse at once, and the two-argument form treats the message text itself as the
 * body. When the body is not valid ErrorsModel JSON, a status of 400 or more gets a generated
 * model with one entry. getExceptionMessage joins the model's messages, or falls back to the
 * exception message when there is no model.
 */
package org.jalrenor.access.client;

import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jalrenor.access.client.model.ErrorsModel;
import org.jalrenor.access.client.model.MessageModel;
import org.jalrenor.common.JsonParsingException;
import org.jalrenor.common.JsonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessClientHttpException extends AccessClientException {

    private static final Logger log = LoggerFactory.getLogger(AccessClientHttpException.class);
    /**
     * The %s placeholder is filled with the status code in mapErrorCode.
     */
    private static final String GENERIC_ERROR =
            "Error while trying to connect to service registry (status = %s). Please review router request log for " +
                    "additional information";
    private static final int MIN_ERROR_CODE = 400;

    private final int statusCode;
    private final ErrorsModel errorsModel;

    public AccessClientHttpException(int statusCode, String messages) {
        super("HTTP response status " + statusCode + ":" + messages);
        this.statusCode = statusCode;
        // Passes messages both as the fallback text and as the body to parse.
        errorsModel = parseErrorsModel(messages, messages);
    }

    public AccessClientHttpException(int statusCode, String messages, String responseBody) {
        super("HTTP response status " + statusCode + ":" + messages);
        this.statusCode = statusCode;
        this.errorsModel = parseErrorsModel(messages, responseBody);
    }

    /**
     * Returns a concatenation of ErrorsModel messages, separated by ".", or this exception's
     * message when there is no ErrorsModel.
     */
    public String getExceptionMessage() {
        // The model is null when the body was blank, when a JSON failure came with a status below
        // 400, or when any other exception occurred.
        if (errorsModel == null) {
            return getMessage();
        }
        // Example: entries with messages "a" and "b" give "a. b".
        return getErrorsModel().getErrors().stream().map(MessageModel::getMessage).collect(Collectors.joining(". "));
    }

    private ErrorsModel parseErrorsModel(String messages, String responseBody) {
        ErrorsModel localErrorModel = null;
        if (StringUtils.isNotBlank(responseBody)) {
            try {
                localErrorModel = JsonUtils.getInstance().readValue(responseBody, ErrorsModel.class);
            } catch (JsonParsingException e) {
                // Only JSON parsing failures fall back to the generated model; the broader catch
                // below leaves the result null.
                localErrorModel = mapErrorCode(messages);
                if (localErrorModel == null) {
                    log.warn("Unrecognized ErrorsModel by Access. Original message: {}", messages);
                    log.debug("", e);
                }
            } catch (Exception e) { // IOException or runtime exception as well
                log.warn("Couldn't parse ErrorsModel from Access. Original message: {}", messages);
                log.debug("", e);
            }
        }

        return localErrorModel;
    }

    private ErrorsModel mapErrorCode(String messages) {
        // Example: status 503 gives code "503", the generic text with 503 filled in, and the
        // original messages; status 302 gives null.
        if (statusCode >= MIN_ERROR_CODE) {
            ErrorsModel serverErrorsModel = new ErrorsModel();
            serverErrorsModel.setErrors(
                    Collections.singletonList(new MessageModel(
                            Integer.toString(statusCode),
                            String.format(GENERIC_ERROR, statusCode),
                            messages
                    )));
            return serverErrorsModel;
        }

        return null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ErrorsModel getErrorsModel() {
        return errorsModel;
    }
}
