class PointTriple {
    double[] xs;
    double[] ys;
    int[] ids;

    /**
     * Copies exactly the first three entries of each array, so every argument needs at least three
     * elements.
     */
    public PointTriple(double[] xs, double[] ys, int[] ids) {
        this.xs = new double[3];
        this.ys = new double[3];
        this.ids = new int[3];
        for (int i = 0; i < 3; i++) {
            this.xs[i] = xs[i];
            this.ys[i] = ys[i];
            this.ids[i] = ids[i];
        }
    }
}
