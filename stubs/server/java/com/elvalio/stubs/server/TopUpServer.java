package com.elvalio.stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Stands in for the operator's mobile top-up API (a local replacement, not the operator's
 * product): one TCP port of 127.0.0.1 with the line protocol of the app's topup/TopUpApi. On
 * connect it sends "PREFIX p" (new for each connection), its catalog as "MODULE id name" lines
 * each followed by its "SERVICE id name" lines, and "END"; each "TOPUP msisdn moduleId serviceId
 * clientId digest" is checked (digest of p + clientId + the switch's password of clientId, a
 * listed module and service, a plausible number), the module's amount (its name, a product being an
 * airtime amount) is charged to clientId's switch balance, and it is answered "RESULT 0 text" when
 * recorded, or "RESULT 1 reason". No airtime is sent anywhere.
 */
final class TopUpServer extends LoopbackServer {

    /** A module (product) and its services (operators), by id. */
    private static final class Module {
        final String name;
        final Map<Integer, String> services = new LinkedHashMap<Integer, String>();

        Module(String name) {
            this.name = name;
        }
    }

    private final Function<String, String> passwordOf;
    private final BiPredicate<String, BigDecimal> charge;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Module> modules = new LinkedHashMap<Integer, Module>();
    private final List<String> done = new ArrayList<String>();

    /**
     * Listens on a free loopback port; passwordOf gives the switch's password of a user, or null;
     * charge takes an amount off a user's balance, false when it does not cover it.
     */
    TopUpServer(Function<String, String> passwordOf, BiPredicate<String, BigDecimal> charge) throws IOException {
        this.passwordOf = passwordOf;
        this.charge = charge;
        listen("TopUp");
    }

    /** Adds a service (operator) to the catalog under its module (product). */
    synchronized void offer(int moduleId, String moduleName, int serviceId, String serviceName) {
        modules.computeIfAbsent(moduleId, k -> new Module(moduleName)).services.put(serviceId, serviceName);
    }

    /** The top-ups done, "clientId msisdn module service". */
    synchronized List<String> done() {
        return new ArrayList<String>(done);
    }

    @Override
    void serve(Socket socket) {
        String prefix = String.valueOf(100000 + random.nextInt(900000));
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out.write(catalog(prefix).getBytes(StandardCharsets.UTF_8));
            out.flush();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("TOPUP ")) {
                    out.write(("RESULT " + topUp(prefix, line.split(" ", -1)) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            SwitchServer.log("top-up connection ended: " + e);
        }
    }

    private synchronized String catalog(String prefix) {
        StringBuilder sb = new StringBuilder("PREFIX ").append(prefix).append('\n');
        for (Map.Entry<Integer, Module> m : modules.entrySet()) {
            sb.append("MODULE ").append(m.getKey()).append(' ').append(m.getValue().name).append('\n');
            for (Map.Entry<Integer, String> service : m.getValue().services.entrySet()) {
                sb.append("SERVICE ").append(service.getKey()).append(' ').append(service.getValue()).append('\n');
            }
        }
        return sb.append("END\n").toString();
    }

    /** "code text" for "TOPUP msisdn moduleId serviceId clientId digest". */
    private synchronized String topUp(String prefix, String[] parts) {
        if (parts.length != 6) {
            return "1 Malformed request";
        }
        String msisdn = parts[1], clientId = parts[4];
        String password = passwordOf.apply(clientId);
        if (password == null || !SwitchServer.digest(prefix + clientId + password).equals(parts[5])) {
            return "1 Not authorised";
        }
        Module module;
        String service;
        BigDecimal amount;
        try {
            module = modules.get(Integer.parseInt(parts[2]));
            service = module == null ? null : module.services.get(Integer.parseInt(parts[3]));
            amount = module == null ? null : new BigDecimal(module.name);
        } catch (NumberFormatException e) {
            return "1 Malformed request";
        }
        if (service == null) {
            return "1 Unknown product";
        }
        if (!msisdn.matches("\\+?[0-9]{6,15}")) {
            return "1 Invalid number";
        }
        if (!charge.test(clientId, amount)) {
            return "1 Balance too low";
        }
        done.add(clientId + " " + msisdn + " " + module.name + " " + service);
        SwitchServer.log("top-up by " + clientId + ": " + module.name + " " + service + " to " + msisdn);
        return "0 " + module.name + " " + service + " sent to " + msisdn;
    }
}
