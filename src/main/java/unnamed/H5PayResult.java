package unnamed;

/**
 * What Alipay's PayTask.h5Pay answers: the page to load once the payment is over (none when the
 * payment did not go through).
 */
public class H5PayResult {
    private String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }
}
