//! rpos_core: the shop rules and storage behind the Kotlin binding com.obrevik.pos.core.
pub mod ffi;
pub mod wire;
pub mod gen {
    pub mod ffi;
    pub mod types;
}
pub mod activity_log;
pub mod attributes;
pub mod cashups;
pub mod customers;
pub mod db;
pub mod device;
pub mod devices;
pub mod employees;
pub mod expense_categories;
pub mod expenses;
pub mod free;
pub mod funcs;
pub mod giftcards;
pub mod home;
pub mod item_kits;
pub mod items;
pub mod lists;
pub mod money;
pub mod notices;
pub mod phones;
pub mod readings;
pub mod receiving;
pub mod refer;
pub mod register;
pub mod reports;
pub mod settings;
pub mod shop;
pub mod suppliers;
pub mod sync;
pub mod taxes;
pub mod timesheet;
pub mod training;

pub use device::Device;
pub use gen::types::*;
pub use shop::Shop;

pub type R<T> = Result<T, PosException>;

/// The answer of every function whose module is not written yet.
pub fn nd(module: &str) -> PosException {
    PosException::Refused {
        detail: format!("{module}: not done yet"),
    }
}

#[macro_export]
macro_rules! wire_types {
    ($($t:ident),*) => { $(impl $crate::ffi::Wire for $t {})* };
}

/// Sessions opened from a signed-in shop; each module adds its functions on top.
macro_rules! sessions {
    ($($t:ident),*) => {$(
        pub struct $t {
            pub shop: std::sync::Arc<shop::Shop>,
        }
        impl From<std::sync::Arc<shop::Shop>> for $t {
            fn from(shop: std::sync::Arc<shop::Shop>) -> Self {
                $t { shop }
            }
        }
    )*};
}
sessions!(
    ActivityLogSession,
    AttributesSession,
    CashupsSession,
    CustomersSession,
    DevicesSession,
    EmployeesSession,
    ExpenseCategoriesSession,
    ExpensesSession,
    GiftcardsSession,
    HomeSession,
    ItemKitsSession,
    ItemsSession,
    NoticesSession,
    PhonesSession,
    ReadingsSession,
    ReceivingSession,
    ReferSession,
    RegisterSession,
    ReportsSession,
    SettingsSession,
    SuppliersSession,
    TaxesSession,
    TimesheetSession,
    TrainingSession
);
