/**
 * Copies the first three entries of each given array into new three-element min, max and auto
 * arrays; shorter inputs throw.
 */
class PointTriple {
    double[] mins;
    double[] maxs;
    int[] autos;

    public PointTriple(double[] mins, double[] maxs, int[] autos) {
        this.mins = new double[3];
        this.maxs = new double[3];
        this.autos = new int[3];
        for (int i = 0; i < 3; i++) {
            this.mins[i] = mins[i];
            this.maxs[i] = maxs[i];
            this.autos[i] = autos[i];
        }
    }
}
