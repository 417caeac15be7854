package com.drarovan.backend;

/** One endpoint of the backend stand-in: its result is sent as JSON (Gson); throw HttpError for an error answer. */
public interface Handler {
    Object handle(Req r) throws Exception;
}
