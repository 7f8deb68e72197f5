/*
 * Plain data holder for a podcast episode. The no-argument constructor sets every text field to
 * empty, date to the current time and isSuccess to false.
 */
package org.gallanix.beherenow.model;

import java.util.Date;

public class PodCast {

    public String episodeNumberString;
    public String title;
    public String url;
    public String imageUrl;
    public Date date;
    public String dateString;
    public String duration;
    public String description;

    public boolean isSuccess;

    public PodCast() {
        this.episodeNumberString = "";
        this.title = "";
        this.url = "";
        this.imageUrl = "";
        this.date = new Date();
        this.isSuccess = false;
        this.dateString = "";
        this.duration = "";
        this.description = "";
    }
}
