// Stand-in for Google Play services (PersonBuffer): not the real SDK.
package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PersonBuffer extends AbstractDataBuffer<Person> {
    /**
     * Takes a plain list in this stub; Play services builds it from a DataHolder.
     */
    public PersonBuffer(List<Person> people) {
        super(people);
    }
}
