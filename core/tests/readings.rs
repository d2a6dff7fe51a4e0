mod crm;
use rpos_core::*;

fn q(day: &str, z: &str) -> ReadingsQuery {
    ReadingsQuery {
        day: day.into(),
        location: "".into(),
        machine: "".into(),
        z: z.into(),
    }
}

#[test]
fn reading_rules() {
    let now = || "2026-01-06 18:00:00".to_string();
    let cashier = crm::shop("rd1", 1);
    shop::load_test_machine(&cashier).unwrap();
    let r = shop::open_readings(&cashier).unwrap();
    // The X reading of the day counts the two completed sales, not the held one.
    let x = readings::x_reading(&r, q("", ""), now()).unwrap();
    assert!(x.refused.is_none() && !x.empty);
    let line =
        |t: &ReadingTape, l: &str| t.lines.iter().find(|x| x.label == l).unwrap().value.clone();
    assert_eq!(line(&x.tapes[0], "Transactions:"), "2");
    assert_eq!(line(&x.tapes[0], "Net sales:"), "₱200.00");
    // The cash paid less the change given: 100 tendered for 80.
    assert_eq!(line(&x.tapes[0], "Cash:"), "₱80.00");
    // Cashiers may not read or close a Z.
    assert_eq!(
        readings::z_reading(&r, q("", ""), now())
            .unwrap()
            .refused
            .unwrap()
            .status,
        403
    );
    let owner = shop::open_readings(&crm::shop("rd2", 104)).unwrap();
    shop::load_test_machine(&owner.shop).unwrap();
    let z = readings::z_reading(&owner, q("", ""), now()).unwrap();
    let offer = z.close.unwrap();
    assert_eq!(offer.z, 1);
    let ZCloseResult::Closed { z_id, .. } =
        readings::close_z(&owner, offer.machine_id, 1, now()).unwrap()
    else {
        panic!()
    };
    // The same Z closes once; the next period starts empty.
    assert!(matches!(
        readings::close_z(&owner, offer.machine_id, 1, now()).unwrap(),
        ZCloseResult::Refused { .. }
    ));
    let open = readings::z_reading(&owner, q("", ""), "2026-01-06 19:00:00".into()).unwrap();
    assert!(open.empty && open.close.unwrap().z == 2);
    let closed = readings::z_reading(&owner, q("", &z_id.to_string()), now()).unwrap();
    assert_eq!(line(&closed.tapes[0], "Transactions:"), "2");
    assert!(closed.back_to_open && closed.closed.unwrap()[0].current);

    // A voided sale leaves the X reading for the voids line; a 10% line discount shows.
    cashier
        .db(|c| {
            c.execute_batch(
                "UPDATE sales SET status = 2 WHERE sale_id = 3;
                 UPDATE sales_items SET discount = 1000 WHERE sale_id = 2 AND line = 1;",
            )
            .map_err(db::err)
        })
        .unwrap();
    let x = readings::x_reading(&r, q("", ""), now()).unwrap();
    assert_eq!(line(&x.tapes[0], "Transactions:"), "1");
    assert_eq!(line(&x.tapes[0], "Voids:"), "1 / ₱120.00");
    assert_eq!(line(&x.tapes[0], "Discounts:"), "₱2.00");
}
