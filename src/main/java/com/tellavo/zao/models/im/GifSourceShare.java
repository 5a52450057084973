package com.tellavo.zao.models.im;

import java.util.List;

/** Data of a shared-GIF-package chat message: the package id and its square cover images. */
public class GifSourceShare {
    private String id;
    private List<SquareCoverBean> square_cover;

    public String getId() {
        return id;
    }

    public List<SquareCoverBean> getSquare_cover() {
        return square_cover;
    }

    public static class SquareCoverBean {
        private String cover;

        public String getCover() {
            return cover;
        }
    }
}
