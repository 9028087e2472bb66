package com.briroto.android.lib;

import com.briroto.android.api.GImage;

/**
 * A local copy of a person's names and avatar, with normalized forms kept beside each name.
 */
public class PersonLocal extends AbstractUserTag
{
    /**
     * Given a GPerson create a PersonLocal.
     * @param source the source person
     * @return a person
     */
    public static PersonLocal createPerson(GPerson source)
    {
        PersonLocal person = new PersonLocal();
        person.id = source.getId();
        person.firstName = source.getFirstName();
        // The normalized values are copied from the source, not recomputed.
        person.normalizedFirstName = source.getNormalizedFirstName();
        person.lastName = source.getLastName();
        person.normalizedLastName = source.getNormalizedLastName();
        person.name = source.getName();
        person.normalizedName = source.getNormalizedName();
        person.company = source.getCompany();
        person.normalizedCompany = source.getNormalizedCompany();
        person.avatar = source.getAvatar();
        return person;
    }

    /**
     * Init a PersonLocal
     * @param id
     * @param firstName
     * @param lastName
     * @param name
     * @param company
     */
    public PersonLocal(long id, String firstName, String lastName, String name, String company)
    {
        this.id = id;
        this.firstName = firstName;
        // Each normalized form is derived here from the matching raw value.
        this.normalizedFirstName = getNormalizedName(firstName);
        this.lastName = lastName;
        this.normalizedLastName = getNormalizedName(lastName);
        this.name = name;
        this.normalizedName = getNormalizedName(name);
        this.company = company;
        this.normalizedCompany = getNormalizedName(company);
    }

    /**
     * Init a PersonLocal with a username.
     * @param username
     */
    public PersonLocal(String username, GImage avatar)
    {
        // Only the name and avatar are set. The id and the other names keep their default values.
        this.name = username;
        this.avatar = avatar;
    }

    public PersonLocal()
    {
    }
}
