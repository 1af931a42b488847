/* Stand-in for the Ayla SDK (not served): the mail template of sign-up and password-reset requests. */
package com.aylanetworks.aylasdk;

public class AylaEmailTemplate {
    public String emailTemplateId;
    public String emailSubject;
    public String emailBodyHtml;
}
