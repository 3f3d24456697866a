package kd.imc.sim.declarationbill.service;

import kd.imc.sim.common.dto.bgd.response.BgdCollectResponse;
import kd.imc.sim.common.dto.bgd.service.BgdCollectDTO;

/**
 * Collects customs declarations from one source into sim_declaration_bill.
 */
public interface BgdCollectService {

    BgdCollectResponse collect(BgdCollectDTO dto);
}
