// Stand-in for the Google+ People API, which no longer exists: the people come from a JSON
// document served on this machine, at the address that the system property
// "gms.plus.people.url" gives followed by the account name. The document is the account's own
// person (id, displayName, image.url, cover.coverPhoto.url) with "people": the persons visible to
// it, in best order. A missing document or an error answer is a failed status.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A class here, while in the real library People is an interface reached through Plus.PeopleApi.
 */
public class People {
    public static final String URL_PROPERTY = "gms.plus.people.url";

    public enum OrderBy {
        ALPHABETICAL, BEST
    }

    public static class LoadPeopleResult {
        private final Status status;
        private final PersonBuffer personBuffer;

        LoadPeopleResult(Status status, List<Person> people) {
            this.status = status;
            this.personBuffer = new PersonBuffer(people);
        }

        public Status getStatus() {
            return status;
        }

        public PersonBuffer getPersonBuffer() {
            return personBuffer;
        }
    }

    private static class Document extends Person {
        List<Person> people = new ArrayList<>();
    }

    /**
     * order and pageToken are ignored: the whole list comes back in the document's order, with no
     * next page token, while the real API pages its results.
     */
    public PendingResult<LoadPeopleResult> loadVisible(final GoogleApiClient client, OrderBy order, String pageToken) {
        return new PendingResult<LoadPeopleResult>() {
            @Override
            public LoadPeopleResult await(long time, TimeUnit unit) {
                try {
                    return new LoadPeopleResult(new Status(Status.SUCCESS), load(client, unit.toMillis(time)).people);
                } catch (Exception e) {
                    return new LoadPeopleResult(new Status(Status.NETWORK_ERROR), new ArrayList<Person>());
                }
            }
        };
    }

    /**
     * The signed-in account's own person, or null when it can't be loaded. Blocks: call it off
     * the main thread.
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        try {
            return load(client, 30000);
        } catch (Exception e) {
            return null;
        }
    }

    private Document load(GoogleApiClient client, long timeoutMillis) throws Exception {
        if (!client.isConnected()) {
            throw new IllegalStateException("not signed in");
        }
        URL url = new URL(System.getProperty(URL_PROPERTY, "") + URLEncoder.encode(client.getAccountName(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout((int) timeoutMillis);
        connection.setReadTimeout((int) timeoutMillis);
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            Document document = new Gson().fromJson(reader, Document.class);
            if (document == null) {
                throw new IllegalStateException("empty document");
            }
            return document;
        } finally {
            connection.disconnect();
        }
    }
}
