/*
 * Mutable bean pairing a data name with a flag for returning geometry, read and written only
 * through its getters and setters.
 */
package cn.com.cysalia.place.dvo;

public class QueryParm {

    private String dataName;
    /**
     * Primitive boolean, so it reads false until the setter is called.
     */
    private boolean returnGeometry;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public boolean isReturnGeometry() {
        return returnGeometry;
    }

    public void setReturnGeometry(boolean returnGeometry) {
        this.returnGeometry = returnGeometry;
    }
}
