/*
 * Public-field holder that groups six integer values with a list of file name strings.
 */
package com.teltario.ultradrivecloud.cn.net.request;

import java.util.List;

public class CameraOpenRequest {
    public int reservationId;
    public int hospitalId;
    public int sheetId;
    public int dosageType;
    public int dosageMethod;
    public int setNum;
    public List<String> fileName;
}
