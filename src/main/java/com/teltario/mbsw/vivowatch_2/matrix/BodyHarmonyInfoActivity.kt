/*
 * Shows an info screen that lists seven named states, numbered 1 to 7 in a fixed order. onCreate
 * loads the layout and sets the title, then calls initView. initView has to run after
 * setContentView because it looks up views inside that layout.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.os.Bundle
import android.widget.TextView

import com.teltario.mbsw.vivowatch_2.R

class BodyHarmonyInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_body_harmony_info)
        title = getString(R.string.lf_hf)
        initView()
    }

    /**
     * Each label is its number prefix joined to a string resource, for example "3. " plus the
     * stress-response text. The numbers are written out by hand, so reordering or adding an entry
     * means changing the prefixes too.
     */
    private fun initView() {
        val tv_optimalBalanceName = findViewById<TextView>(R.id.optimal_balance_name)
        tv_optimalBalanceName.text = "1. " + getString(R.string.optimal_balance)
        val tv_relaxResponseName = findViewById<TextView>(R.id.relax_response_name)
        tv_relaxResponseName.text = "2. " + getString(R.string.relax_response)
        val tv_stressResponseName = findViewById<TextView>(R.id.stress_response_name)
        tv_stressResponseName.text = "3. " + getString(R.string.stress_response)
        val tv_sympatheticDeficitName = findViewById<TextView>(R.id.sympathetic_deficit_name)
        tv_sympatheticDeficitName.text = "4. " + getString(R.string.low_sympathetic)
        val tv_parasympathetic_deficitName = findViewById<TextView>(R.id.parasympathetic_deficit_name)
        tv_parasympathetic_deficitName.text = "5. " + getString(R.string.low_parasympathetic)
        val tv_autonomic_deficitName = findViewById<TextView>(R.id.autonomic_deficit_name)
        tv_autonomic_deficitName.text = "6. " + getString(R.string.low_autonomic)
        val tv_HighEnergyBalanceName = findViewById<TextView>(R.id.high_energy_balance_name)
        tv_HighEnergyBalanceName.text = "7. " + getString(R.string.high_energy_balance)
    }

}
