/*
 * Maps one double to another. MultiWheelMenu uses it to turn its own width into a wheel's pixel
 * size. Linear returns m·x + c, which is x by default, and Constant ignores x.
 */
package com.selverel.libs.widget.wheelmenu;

abstract public class FuncOfX {
    abstract public double get(double x);

    public static class Linear extends FuncOfX {
        double m=1,c=0;

        public Linear() {

        }

        public Linear(double m, double c) {
            this.m=m;
            this.c=c;
        }

        @Override
        public double get(double x) {
            return x*m + c;
        }
    }

    public static class Constant extends FuncOfX {
        public double value=0;

        public Constant() {

        }

        public Constant(double v) {
            value = v;
        }

        @Override
        public double get(double x) {
            return value;
        }
    }
}
