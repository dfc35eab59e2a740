package jeus.servlet.deployment.descriptor;

import java.io.Serializable;

/**
 * Describe servlet deployment information about 'filedb' Tag.
 * <p/>
 * <!ELEMENT filedb (path,
 * startup-clear-to?,
 * session-passivation-to?,
 * min-hole?,
 * packing-rate?)>
 * <!ELEMENT path (#PCDATA)>
 */
public class FileDBDescriptor implements Serializable {
    /**
     * 세션 데이터를 저장할 디렉토리
     */
    private String path;
    /**
     * File가 startup 되었을 때 이 값보다 더 오래된 세션 데이터를 삭제한다.
     */
    private long startupClearTo = 86400000;
    /**
     * 세션을 passivate 이 값 이후에 삭제 한다.
     */
    private long passivationTo = -1;
    /**
     * 데이터 파일 packing 작업에 사용되는 값으로서 이값보다 크게 hole이 발생했을때 packing을 시도한다.
     */
    private long minHole = 1000;
    /**
     * 데이터 파일의 (hole의 총 size / 데이터 파일의 전체 size)가 이 값이상이되면 packing을 시도한다.
     */
    private float packingRate = (float) 0.5;

    public long getMinHole() {
        return minHole;
    }

    /**
     * Unparsable or null input is swallowed, and the previous value, the default at first, is
     * kept.
     */
    public void setMinHole(String minHole) {
        try {
            this.minHole = Long.parseLong(minHole);
        } catch (Exception e) {
        }
    }

    public float getPackingRate() {
        return packingRate;
    }

    /**
     * Any parse failure, null included, is caught, so the default 0.5 stays. The value is not
     * range checked.
     */
    public void setPackingRate(String packingRate) {
        try {
            this.packingRate = Float.parseFloat(packingRate);
        } catch (Exception e) {
        }
    }

    public long getPassivationTo() {
        return passivationTo;
    }

    /**
     * Failures keep the previous value, -1 at first. Negative numbers parse and are stored as
     * given.
     */
    public void setPassivationTo(String passivationTo) {
        try {
            this.passivationTo = Long.parseLong(passivationTo);
        } catch (Exception e) {
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Null is stored without a check, unlike the numeric setters, which keep their old value.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public long getStartupClearTo() {
        return startupClearTo;
    }

    /**
     * Bad input keeps 86400000 or the last value parsed.
     */
    public void setStartupClearTo(String startupClearTo) {
        try {
            this.startupClearTo = Long.parseLong(startupClearTo);
        } catch (Exception e) {
        }
    }

}
