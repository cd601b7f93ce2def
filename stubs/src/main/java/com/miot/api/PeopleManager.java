// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

import com.miot.common.exception.MiotException;
import com.miot.common.people.People;

/** Keeps the signed-in account of the simulated cloud (for this process). */
public class PeopleManager {
    PeopleManager() {
    }

    public void savePeople(People people) throws MiotException {
        if (people == null) {
            throw new MiotException("people is null");
        }
        SimCloud.get().setPeople(people);
    }

    public void deletePeople() throws MiotException {
        SimCloud.get().setPeople(null);
    }

    public boolean isLogin() {
        return SimCloud.get().getPeople() != null;
    }
}
