package com.mibedex.pento.model;

/**
 * Result of checking an email during registration.
 */
public class RegisterEmail extends BaseModel {

  /**
   * Only 0, 1 and -1 are given meaning here.
   */
  public int verified;//0没通过预览 1通过预览  -1失败

}
