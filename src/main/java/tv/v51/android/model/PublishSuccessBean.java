/*
 * Plain two-string holder with no behaviour.
 */
package tv.v51.android.model;

public class PublishSuccessBean {
    public String cccid;
    public String jiajifen;
}
