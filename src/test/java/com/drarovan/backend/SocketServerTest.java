/*
 * Starts a Backend, registers one user and checks a real socket.io client against it in both
 * directions, once for each transport list. Both directions feed one queue. The server's
 * chat:typing handler adds "email to" strings, and the client's chat:message listener adds the
 * payload text.
 */
package com.drarovan.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's socket.io client, with the app's options, talks to the stand-in on the REST server's host:port. */
@RunWith(RobolectricTestRunner.class)
public class SocketServerTest {

    @Test
    public void clientConnectsReceivesAndEmits() throws Exception {
        check("websocket,polling");
        check("polling");
    }

    private void check(String transports) throws Exception {
        Backend b = Backend.start();
        Store.User u = b.store.addUser("chat@example.com", "secret1");
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(4);
        b.socket().on("chat:typing", (user, args) -> {
            got.add(user.email + " " + args.get(0).getAsJsonObject().get("to").getAsString());
            return null;
        });
        IO.Options o = new IO.Options();
        // forceNew gives each check its own Manager, so the polling-only run does not reuse the
        // first run's connection.
        o.forceNew = true;
        o.query = "connectionId=" + u.id;
        o.path = "/socket.io-client/";
        o.transports = transports.split(",");
        Socket s = IO.socket(b.url(), o);
        s.on("chat:message", args -> got.add(String.valueOf(args[0])));
        s.connect();
        // Waits up to 100 × 50 ms = 5 s until the client and the server both see the connection
        // for u.id, so the server-side emitTo below has a connection to reach.
        for (int i = 0; i < 100 && !(s.connected() && b.socket().connected(u.id)); i++) Thread.sleep(50);
        assertTrue(transports, s.connected());

        b.socket().emitTo(u.id, "chat:message", Map.of("message", "héllo"));
        // The é checks that non-ASCII text survives the round trip. String.valueOf of the received
        // JSONObject gives this compact text.
        assertEquals("{\"message\":\"héllo\"}", got.poll(5, TimeUnit.SECONDS));
        s.emit("chat:typing", new org.json.JSONObject().put("to", "someone"));
        assertEquals("chat@example.com someone", got.poll(5, TimeUnit.SECONDS));
        s.disconnect();
        b.stop();
    }
}
