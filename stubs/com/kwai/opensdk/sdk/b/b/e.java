// Stand-in for the client app's media content: a the file paths, b the title, e the text.
package com.kwai.opensdk.sdk.b.b;

import java.util.ArrayList;

public class e {
    public ArrayList<String> a;
    public String b;
    public boolean c;
    public String e;
}
