package com.cyvaren.stub;

/**
 * One app area's endpoints on the stub back-end (login, fees, chat, ...). An area registers its
 * routes on the router; its handlers read and write the server's state through the request. Add a
 * new area to the list in {@link StubServer#areas()}.
 */
public interface Area {
    void register(Router router);
}
