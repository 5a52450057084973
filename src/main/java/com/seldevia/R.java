package com.seldevia;

public final class R {

  private R(){}

}
