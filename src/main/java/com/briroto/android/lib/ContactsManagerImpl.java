package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GContactsListener;
import com.briroto.android.hal.GContactsProvider;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Collects people from every registered provider, merges them into one sorted index, and feeds
 * that index to person-list searches and invite lookups. Everything except provider start-up runs
 * against the handler and job queue created in start.
 */
class ContactsManagerImpl implements GContactsManager
{
    public ContactsManagerImpl()
    {
        people = null;

        contactProviders = new GVector<GContactsProvider>();
        personLists = new GVector<GPersonListPrivate>();
        peopleHolders = new GVector<GPeopleHolder>();
    }

    @Override
    public void abort(GPersonList personList)
    {
        // The cast assumes the list came from getPersonList, which only ever returns a
        // GPersonListPrivate.
        GPersonListPrivate subsetImpl = (GPersonListPrivate)personList;
        subsetImpl.abort();
        personLists.removeElement(subsetImpl);
    }

    @Override
    public void addProvider(GContactsProvider provider)
    {
        contactProviders.addElement(provider);

        if (briroto != null)
        {
            // Providers added before start are started from start instead, so each provider is
            // started exactly once whether it is added before or after start.
            provider.start(new ContactsProviderListener(Helpers.wrapThis(this)), handler);
        }
    }

    @Override
    public void clear()
    {
        clearSearch();
        clearLookup();
    }

    @Override
    public void clearLookup()
    {
        // Pending lookups are dropped without being aborted; they were never queued, so no
        // job-queue work is lost.
        peopleHolders.removeAllElements();
    }

    @Override
    public void clearSearch()
    {
        int count = personLists.size();

        for (int ii = 0; ii < count; ++ii)
        {
            personLists.elementAt(ii).abort();
        }

        personLists.removeAllElements();
    }

    @Override
    public void findPeopleForInvites(
            GArray<GInvite> invites,
            GEvent event
    )
    {
        GBrirotoPrivate briroto = this.briroto;

        if (briroto == null)
        {
            return;
        }

        // The job runs once the people index exists. An empty index still runs it, so the event
        // fires with no names found.
        InviteLookupJob peopleHolder = new InviteLookupJob(briroto, invites, event);

        if (people != null)
        {
            peopleHolder.setPeople(people);
            jobQueue.addJob(peopleHolder);
        }
        else
        {
            // people are not loaded yet, run the lookup once they are
            peopleHolders.addElement(peopleHolder);
        }
    }

    @Override
    public GPersonList getPersonList(String name, int sortOrder)
    {
        GBrirotoPrivate briroto = this.briroto;

        if (briroto == null)
        {
            return null;
        }

        // The list is kept so it can be searched when the index is built or rebuilt, and aborted
        // by clearSearch or stop.
        GPersonListPrivate subsetImpl = new PersonListImpl(briroto, jobQueue, name, sortOrder);
        personLists.addElement(subsetImpl);

        if (people != null)
        {
            subsetImpl.search(people);
        }

        return subsetImpl;
    }

    @Override
    public void refresh()
    {
        int length = contactProviders.length();

        for (int ii = 0; ii < length; ii++)
        {
            contactProviders.at(ii).refresh();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        int length = contactProviders.length();

        for (int ii = 0; ii < length; ii++)
        {
            contactProviders.at(ii).setActive(active);
        }
    }

    @Override
    public void start(GBriroto briroto)
    {
        this.briroto = (GBrirotoPrivate)briroto;

        GHandler handler = briroto.getHandler();
        this.handler = handler;

        GJobQueue jobQueue = new JobQueueImpl(handler);
        this.jobQueue = jobQueue;
        // Starts the queue with 2 workers, so index building and searches can run at the same
        // time.
        jobQueue.start(2);

        int length = contactProviders.length();

        for (int ii = 0; ii < length; ii++)
        {
            contactProviders.at(ii).start(new ContactsProviderListener(Helpers.wrapThis(this)), handler);
        }
    }

    @Override
    public void stop()
    {
        // abort current jobs and search
        clear();

        // cleanup job queue
        jobQueue.stop(true);
        // After this, any method that queues a job would throw until start is called again.
        // Callers that check briroto first return early instead, because briroto is also cleared
        // below.
        jobQueue = null;

        // cleanup providers
        int length = contactProviders.length();

        for (int ii = 0; ii < length; ii++)
        {
            contactProviders.at(ii).stop();
        }

        contactProviders.removeAllElements();

        // cleanup people
        people = null;

        // cleanup entire object
        handler = null;
        briroto = null;
    }

    private void buildContactIndex()
    {
        GBrirotoPrivate briroto = this.briroto;

        if (briroto == null)
        {
            return;
        }

        // Build index
        ContactIndexJob job = new ContactIndexJob(Helpers.wrapThis(this), briroto.getImageCache());
        jobQueue.addJob(job);
    }

    private void onPeopleLoaded(GVector<GPerson> people)
    {
        // Person lists created before the people were loaded are searched now.
        this.people = people;
        searchPersonLists();

        // We might also have some jobs which were waiting on people to finish
        // loading. Hand them the people and queue them.
        distributePeople();
    }

    private void distributePeople()
    {
        if (people != null)
        {
            // An empty index still runs the waiting lookups, so each of their events fires.
            int size = peopleHolders.size();

            for (int ii = 0; ii < size; ++ii)
            {
                GPeopleHolder peopleHolder = peopleHolders.elementAt(ii);
                peopleHolder.setPeople(people);
                jobQueue.addJob((GJob) peopleHolder);
            }

            clearLookup();
        }
    }

    private void searchPersonLists()
    {
        if (people != null)
        {
            int size = personLists.size();

            for (int ii = 0; ii < size; ++ii)
            {
                personLists.elementAt(ii).search(people);
            }
        }
    }

    // compare two people objects on a given field
    public static class ContactComparator implements Comparator
    {
        public ContactComparator(int sortBy)
        {
            // set comparison field
            sortMode = sortBy;
        }

        public int compareByField(GPerson person1, GPerson person2)
        {
            // get mode
            int sortMode = this.sortMode;

            // special behavior for names only
            if (sortMode == 2)
            {
                // determine values to sort by
                String value1 = Helpers.safeStr(person1.getNormalizedName());
                // safeStr lets people without a normalized name sit together rather than failing
                // the comparison.
                String value2 = Helpers.safeStr(person2.getNormalizedName());

                return Platform.compareStrings(value1, value2);
            }

            // choose which field to sort by (1 is first name, otherwise last name)
            String value1 = (sortMode == 1) ? person1.getNormalizedFirstName() : person1.getNormalizedLastName();

            // if there is no first/last field, try the other field
            if (value1 == null)
            {
                // get the other field (either first or last)
                value1 = (this.sortMode == 1) ? person1.getNormalizedLastName()
                                              : person1.getNormalizedFirstName();

                // if there is not name field, finally try company/organization field
                if (value1 == null)
                {
                    // Example: with sortMode 1 and a person who has no first name, the last name
                    // is used; with no names at all, the company is used.
                    value1 = person1.getNormalizedCompany();
                }
            }

            // check field value for second person
            String value2 = (this.sortMode == 1) ? person2.getNormalizedFirstName() : person2.getNormalizedLastName();

            // if there is no first/last field, try the other field
            if (value2 == null)
            {
                // get the other field (either first or last)
                value2 = (this.sortMode == 1) ? person2.getNormalizedLastName()
                                              : person2.getNormalizedFirstName();

                // if there is not name field, finally try company/organization field
                if (value2 == null)
                {
                    value2 = person2.getNormalizedCompany();
                }
            }

            // check for values
            if ((value1 != null) && (value2 != null))
            {
                // both persons have values for the field, compare them
                return Platform.compareStrings(value1, value2);
            }

            // Returning -1 here and 1 below keeps the ordering symmetric: any person with a value
            // comes before any person without one.
            if (value1 != null)
            {
                // second person has no value, it comes second
                return -1;
            }

            if (value2 != null)
            {
                // first person has no value, it comes second
                return 1;
            }

            // neither value exists
            return 0;
        }

        @Override
        public int compare(Object person1, Object person2)
        {
            return compareByField((GPerson) person1, (GPerson) person2);
        }

        //
        // Private
        //

        // field to sort by
        private int sortMode;
    }

    private GBrirotoPrivate briroto;
    private GJobQueue jobQueue;
    private GHandler handler;
    private GVector<GPerson> people;

    private GVector<GContactsProvider> contactProviders;
    private GVector<GPersonListPrivate> personLists;
    private GVector<GPeopleHolder> peopleHolders;

    private static class ContactIndexJob extends BaseJob
    {
        public ContactIndexJob(ContactsManagerImpl owner, GImageCache imageCache)
        {
            // save parameters
            this.owner = owner;
            this.imageCache = imageCache;

            // pull people lists out of contact providers
            GVector<GContactsProvider> providers = owner.contactProviders;
            int size = providers.length();
            // The provider lists are captured by reference, so buildIndex sees each list as it
            // stands when the job runs.
            providerPeopleLists = new GVector<GVector<GPerson>>(size);
            int totalPeople = 0;

            for (int ii = 0; ii < size; ++ii)
            {
                // get people lists
                GVector<GPerson> people = providers.at(ii).getPeople();
                providerPeopleLists.addElement(people);
                // This throws if a provider still returns null. The listener only builds the index
                // once every provider has non-null people.
                totalPeople += people.length();
            }

            // build final list of people/companies to display
            sortedPeople = new GVector<GPerson>(totalPeople);

            // build hashtable to search for duplicates by name
            peopleByName = new GHashtable<String, GPerson>(totalPeople);
        }

        @Override
        public void onProcess()
        {
            buildIndex();
        }

        @Override
        public boolean useHandler()
        {
            // Completion is posted to the handler, so onPeopleLoaded changes manager state on the
            // handler thread.
            return true;
        }

        @Override
        public void onAbort()
        {
        }

        @Override
        public void onComplete()
        {
            owner.onPeopleLoaded(sortedPeople);
        }

        private void buildIndex()
        {
            // get count of providers
            int size = providerPeopleLists.length();

            // for each provider...
            for (int ii = 0; ii < size; ++ii)
            {
                // get people lists
                GVector<GPerson> people = providerPeopleLists.at(ii);

                // get count for current provider
                int peopleCount = people.size();

                // for each person/company in provider...
                for (int jj = 0; jj < peopleCount; ++jj)
                {
                    // get person
                    GPerson basePerson = people.elementAt(jj);

                    // check if avatar needs cache
                    GImagePrivate avatar = (GImagePrivate)basePerson.getAvatar();

                    if (avatar != null)
                    {
                        avatar.attachCache(imageCache);
                    }

                    // get the normalized name for this contact (if available)
                    String name = basePerson.getNormalizedName();

                    // People without a normalized name are never merged; each one goes straight
                    // into the output.
                    if (name != null)
                    {
                        // check against existing people already in list
                        GPerson existingPerson = peopleByName.get(name);

                        // check for existing value
                        if (existingPerson != null)
                        {
                            // check if the span is already at the limit
                            if (existingPerson.getSpan() >= 16)
                            {
                                continue;
                            }

                            // create the wrapper for this case
                            basePerson = new MergedPerson(existingPerson, basePerson);
                        }

                        // save it for later checks
                        peopleByName.put(name, basePerson);
                    }
                    else
                    {
                        // save in unsorted list of people
                        sortedPeople.addElement(basePerson);
                    }
                }
            }

            // add the people collected by name to the list
            Enumeration<String> names = peopleByName.keys();

            // add to index
            while (names.hasMoreElements())
            {
                // get name
                String name = names.nextElement();

                // get associated person
                GPerson person = peopleByName.get(name);

                // save in unsorted list of people
                sortedPeople.addElement(person);
            }

            // The hashtable's key order is arbitrary; this sort fixes the final order.
            sortedPeople.sort(new ContactComparator(Platform.getContactsSortOrder()));
        }

        // reference to owner
        private ContactsManagerImpl owner;

        // outputs
        private GVector<GPerson> sortedPeople;
        private GHashtable<String, GPerson> peopleByName;

        // caches
        private GImageCache imageCache;

        // people lists taken from the providers
        private GVector<GVector<GPerson>> providerPeopleLists;
    }

    private static class ContactsProviderListener implements GContactsListener
    {
        public ContactsProviderListener(ContactsManagerImpl owner)
        {
            this.owner = owner;
        }

        @Override
        public void contactsProviderUpdateComplete(GContactsProvider provider)
        {
            // check if all providers have complete contacts
            boolean allComplete = true;
            int length = owner.contactProviders.length();

            for (int ii = 0; ii < length; ++ii)
            {
                // The loop keeps scanning after a null is found, but the result is the same: a
                // single null blocks the rebuild.
                if (owner.contactProviders.at(ii).getPeople() == null)
                {
                    allComplete = false;
                }
            }

            // if completed, start building index
            if (allComplete)
            {
                owner.buildContactIndex();
            }
        }

        private ContactsManagerImpl owner;
    }
}
