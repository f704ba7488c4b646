// Stand-in for the device push service (the FCM-style delivery and token service), which can't run
// here: it gives this install a token and keeps the channels the app registered it to. It delivers
// no pushes; the app's back end (stubs/server) keeps the pushes sent and the registrations by token.
package pushservice;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class PushService {

    private static PushService instance;
    private final String token = "stand-in-" + UUID.randomUUID();
    private final Set<String> registrations = new LinkedHashSet<>();

    public static synchronized PushService getInstance() {
        if (instance == null) instance = new PushService();
        return instance;
    }

    public String getToken() {
        return token;
    }

    public synchronized void register(String channel) {
        registrations.add(channel);
    }

    public synchronized void unregister(String channel) {
        registrations.remove(channel);
    }

    public synchronized Set<String> getRegistrations() {
        return new LinkedHashSet<>(registrations);
    }
}
