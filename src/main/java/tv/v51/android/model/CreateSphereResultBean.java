/*
 * Result holder with one string field, id.
 */
package tv.v51.android.model;

public class CreateSphereResultBean {
    public String id;
}
