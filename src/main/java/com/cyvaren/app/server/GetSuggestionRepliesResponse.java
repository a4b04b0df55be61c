/*
 * Empty serializable type that declares no fields, so nothing from a reply is kept on it.
 */
package com.cyvaren.app.server;

import java.io.Serializable;

public class GetSuggestionRepliesResponse implements Serializable {
}
