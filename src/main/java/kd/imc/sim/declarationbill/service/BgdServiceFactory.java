/*
 * Maps the DTO's bgdSource to a new service instance. XU_NUO is the only supported source, and any
 * other value, null included, throws a business exception that names the value.
 */
package kd.imc.sim.declarationbill.service;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.constant.table.BgdBillConstant;
import kd.imc.sim.common.dto.bgd.service.BgdCollectDTO;
import kd.imc.sim.declarationbill.service.impl.XuNuoBgdCollectServiceImpl;

/**
 * Chooses the collect service by the DTO's source.
 */
public class BgdServiceFactory {

    public static BgdCollectService getCollectService(BgdCollectDTO dto) {
        if (BgdBillConstant.BgdSource.XU_NUO.equals(dto.getBgdSource())) {
            return new XuNuoBgdCollectServiceImpl();
        }
        throw new KDBizException("不支持的报关单来源：" + dto.getBgdSource());
    }
}
