// Stand-in for the native momocv SDK (com.momocv.facerecog4pet.FaceRecog4PetInfo)
package com.momocv.facerecog4pet;

public class FaceRecog4PetInfo {
    public int ret_state_;
}
