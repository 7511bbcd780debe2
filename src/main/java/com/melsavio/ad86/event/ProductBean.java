package com.melsavio.ad86.event;

/**
 * One subscription row of the product list. color is "black" for the dark style.
 */
public class ProductBean {
    public String productId;
    public String duration;
    public String offset;
    public String price;
    public String color;
}
