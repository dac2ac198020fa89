/*
 * Maps four numeric readings to integer estimates with fixed, stateless linear models. Each method
 * standardizes the inputs by shared means and scales, adds a weighted sum to an intercept, then
 * rescales and offsets the result; only the weights and the rescaling differ between the two
 * methods.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

class HealthAIDataProvider {
    fun getStepsResults(wakUpSYS: Double, wakeUpDIA: Double, bedSYS: Double, bedDIA: Double): Int {
        // Per-input means and scales; index i of each array pairs with parameter i.
        val scaler_mean = arrayOf(112.04054054, 75.06756757, 112.45945946, 72.79729730)
        val scaler_scale = arrayOf(17.60024508, 11.59605138, 15.88147756, 9.53652967)

        // Standardize the inputs, apply the linear model, then rescale to the target range.
        val x: Array<Double> = arrayOf(
            (wakUpSYS - scaler_mean[0]) / scaler_scale[0],
            (wakeUpDIA - scaler_mean[1]) / scaler_scale[1],
            (bedSYS - scaler_mean[2]) / scaler_scale[2],
            (bedDIA - scaler_mean[3]) / scaler_scale[3],
        )

        val coef = arrayOf(0.17561662, 0.05139751, 0.10524441, -0.16636860)
        val intercept = 0.000000000000000081771463

        // Example: inputs equal to scaler_mean give x of all zeros, so result is about 0 * 3294.61
        // + 8224.24, returned as 8224.
        val result = (x[0] * coef[0] + x[1] * coef[1] + x[2] * coef[2] + x[3] * coef[3] + intercept
                ) * 3294.61011437 + 8224.24324324

        // toInt truncates toward zero, and NaN becomes 0.
        return result.toInt()
    }
    fun getSleepResults(wakUpSYS: Double, wakeUpDIA: Double, bedSYS: Double, bedDIA: Double): Int {
        val scaler_mean = arrayOf(112.04054054, 75.06756757, 112.45945946, 72.79729730)
        val scaler_scale = arrayOf(17.60024508, 11.59605138, 15.88147756, 9.53652967)

        val x: Array<Double> = arrayOf(
            (wakUpSYS - scaler_mean[0]) / scaler_scale[0],
            (wakeUpDIA - scaler_mean[1]) / scaler_scale[1],
            (bedSYS - scaler_mean[2]) / scaler_scale[2],
            (bedDIA - scaler_mean[3]) / scaler_scale[3],
        )

        val coef = arrayOf(-0.23832954, 0.01067274, -0.39780917, 0.25862839)
        val intercept = -0.00000000000000000112494939

        // Inputs at the means yield about 372.12 here, returned as 372.
        val result = (x[0] * coef[0] + x[1] * coef[1] + x[2] * coef[2] + x[3] * coef[3] + intercept
                ) * 84.2135241 + 372.12162162

        return result.toInt()
    }
}
