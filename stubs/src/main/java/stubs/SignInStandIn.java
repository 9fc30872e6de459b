// Stand-in for the Keycloak-style sign-in server (realm "ixlalix"): serves the realm's public key
// set and issues RS256 access tokens for the users and clients in data/signin.json. It is a
// stand-in for tests, not the real sign-in server.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Makes a new RSA key pair at each start, so tokens from an earlier run no longer verify; serves
 * its public key set on GET certs, and on POST token checks a password or client_credentials grant
 * against signin.json and signs a one-hour RS256 JWT listing the backend client's roles.
 */
public final class SignInStandIn {

    private static final String REALM_PATH = "/realms/ixlalix";
    private static final String BACKEND_CLIENT = "ixlalix-backend";
    private static final long LIFETIME_SECONDS = 3600;

    private SignInStandIn() {
    }

    public static void start(int port, Path data) throws Exception {
        JsonNode config = Http.readJson(data.resolve("signin.json"));
        RSAKey key = new RSAKeyGenerator(2048)
                .keyID(UUID.randomUUID().toString())
                .algorithm(JWSAlgorithm.RS256)
                .keyUse(KeyUse.SIGNATURE)
                .generate();
        Map<String, Object> jwks = new JWKSet(key.toPublicJWK()).toJSONObject(true);
        String issuer = "http://localhost:" + port + REALM_PATH;
        String oidc = REALM_PATH + "/protocol/openid-connect/";

        Http.serve(port, ex -> {
            String path = ex.getRequestURI().getPath();
            if (Http.is(ex, "GET") && path.equals(oidc + "certs")) {
                return new Http.Reply(200, jwks);
            }
            if (Http.is(ex, "POST") && path.equals(oidc + "token")) {
                return token(Http.form(Http.body(ex)), config, key, issuer);
            }
            return null;
        });
    }

    private static Http.Reply token(Map<String, String> form, JsonNode config, RSAKey key, String issuer)
            throws Exception {
        String grant = form.getOrDefault("grant_type", "");
        String subjectName;
        JsonNode roles;
        // Unlike Keycloak, which also needs a client for this grant, the password grant here
        // ignores client_id and client_secret.
        if (grant.equals("password")) {
            JsonNode user = find(config.path("users"), "username", form.get("username"));
            if (user == null || !user.path("password").asText().equals(form.get("password"))) {
                return new Http.Reply(401, Map.of("error", "invalid_grant",
                        "error_description", "Invalid user credentials"));
            }
            subjectName = user.path("username").asText();
            roles = user.path("roles");
        } else if (grant.equals("client_credentials")) {
            JsonNode client = find(config.path("clients"), "clientId", form.get("client_id"));
            if (client == null || !client.path("secret").asText().equals(form.get("client_secret"))) {
                return new Http.Reply(401, Map.of("error", "unauthorized_client",
                        "error_description", "Invalid client or Invalid client credentials"));
            }
            subjectName = "service-account-" + client.path("clientId").asText();
            roles = client.path("roles");
        } else {
            return new Http.Reply(400, Map.of("error", "unsupported_grant_type"));
        }

        List<String> roleList = new ArrayList<>();
        roles.forEach(r -> roleList.add(r.asText()));
        long now = System.currentTimeMillis() / 1000;
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .issuer(issuer)
                .subject(UUID.nameUUIDFromBytes(subjectName.getBytes(StandardCharsets.UTF_8)).toString())
                .issueTime(new Date(now * 1000))
                .expirationTime(new Date((now + LIFETIME_SECONDS) * 1000))
                .claim("preferred_username", subjectName)
                .claim("scope", "profile email")
                .claim("resource_access", Map.of(BACKEND_CLIENT, Map.of("roles", roleList)))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256)
                .keyID(key.getKeyID()).type(JOSEObjectType.JWT).build(), claims);
        jwt.sign(new RSASSASigner(key));

        // Unlike a Keycloak password-grant reply, this one carries no refresh_token.
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", jwt.serialize());
        reply.put("token_type", "Bearer");
        reply.put("expires_in", LIFETIME_SECONDS);
        return new Http.Reply(200, reply);
    }

    private static JsonNode find(JsonNode list, String field, String value) {
        for (JsonNode n : list) {
            if (value != null && n.path(field).asText().equals(value)) {
                return n;
            }
        }
        return null;
    }
}
