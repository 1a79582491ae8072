// Stand-in for Google Play services (Plus People API): not the real SDK.
package com.google.android.gms.plus;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class People {
    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? PlayServicesStandIn.people.get(PlayServicesStandIn.personId) : null;
    }

    /** The held people with these ids (unknown ids are left out); no buffer when not connected. */
    public PendingResult<LoadPeopleResult> load(GoogleApiClient client, Collection<String> personIds) {
        final Status status = PlayServicesStandIn.status(client);
        List<Person> list = new ArrayList<>();
        for (String id : personIds) {
            Person p = PlayServicesStandIn.people.get(id);
            if (p != null) {
                list.add(p);
            }
        }
        final PersonBuffer buffer = status.isSuccess() ? new PersonBuffer(list) : null;
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public PersonBuffer getPersonBuffer() {
                return buffer;
            }
        });
    }

    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }
}
