// Stand-in for the maker's ad library (house ads) in this build, not the library.
package com.fentedex.ads.core;

import java.io.Serializable;

public class AdData implements Serializable {
    public String packageName;
    public String title;
    public String description;
    public String iconUrl;
    public String coverUrl;
    public String clickUrl;
    public String buttonText;
    public String rating;
    public String installCount;
}
