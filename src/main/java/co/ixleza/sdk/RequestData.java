package co.ixleza.sdk;

import java.util.HashMap;

/**
 * Data of a request: its endpoint, its parameters
 * and whether it is valid.
 */
public interface RequestData{
    HashMap<String,String> getParams();
    boolean isValid();
    String getEndpoint();
}
